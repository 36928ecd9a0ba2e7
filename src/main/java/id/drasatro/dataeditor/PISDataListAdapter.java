/*
 * Feeds a list of PISData records into a ListView, one row per record, and tracks one selected row
 * index. The constructor attaches the adapter and a click listener to the given ListView, so taps
 * update the selection. Callers read the selection through getSelectedPosition or getSelectedItem.
 * The list reference is stored, not copied, so after changing it callers invoke notifyChanges,
 * which clamps the selection, refreshes the rows and scrolls to the selected one.
 */
package id.drasatro.dataeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class PISDataListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PISData> pisData;
    private ListView listView;
    /**
     * Index into pisData of the current row; it starts at 0 even when the list is empty.
     */
    private int selectedPosition = 0;

    public PISDataListAdapter(Context context, ArrayList<PISData> pisData, ListView listView) {
        this.context = context;
        this.pisData = pisData;
        this.listView = listView;

        // The adapter registers itself here, so callers need no separate setAdapter call; the
        // click listener only records the tapped index.
        this.listView.setAdapter(this);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
            }
        });
    }

    public void notifyChanges() {
        // Pulls the selection back inside the list after items were removed; an empty list leaves
        // it at 0, the first row that a later add makes.
        if (selectedPosition >= pisData.size())
            selectedPosition = Math.max(pisData.size() - 1, 0);

        // Sets the selection before the data refresh, then smoothly scrolls to that same clamped
        // index.
        listView.setSelection(selectedPosition);
        notifyDataSetChanged();
        listView.smoothScrollToPosition(selectedPosition);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return pisData.size();
    }

    @Override
    public Object getItem(int position) {
        return pisData.get(position);
    }

    public Object getSelectedItem() {
        // With an empty list this index is 0, so get throws IndexOutOfBoundsException; callers
        // must check getCount first.
        return pisData.get(selectedPosition);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its view lookups cached; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pisdata_list_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PISData pisData = this.pisData.get(position);

        holder.tvRute.setText(pisData.koridor);
        // Locale.US keeps a dot as the decimal separator, so 106.8 prints as 106.80000000.
        holder.tvLon.setText(String.format(Locale.US, "%.8f", pisData.longitude));
        holder.tvLat.setText(String.format(Locale.US, "%.8f", pisData.latitude));
        holder.tvCog.setText(String.format(Locale.US, "%.1f", pisData.direction));
        holder.tvText.setText(pisData.textLED);
        holder.tvMp3.setText(pisData.fileSound);

        return convertView;
    }

    class ViewHolder {
        TextView tvRute, tvLon, tvLat, tvCog, tvText, tvMp3;

        public ViewHolder(View view) {
            tvRute = view.findViewById(R.id.tvRute);
            tvLon = view.findViewById(R.id.tvLon);
            tvLat = view.findViewById(R.id.tvLat);
            tvCog = view.findViewById(R.id.tvCog);
            tvText = view.findViewById(R.id.tvText);
            tvMp3 = view.findViewById(R.id.tvMp3);
        }
    }
}
