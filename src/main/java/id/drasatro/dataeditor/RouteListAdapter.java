/*
 * Adapts a list of RouteList entries to a ListView, showing each entry's koridor and rute in a
 * recycled row. The constructor attaches itself to the ListView and installs the click listener,
 * so callers never call setAdapter themselves. After changing the shared list, callers run
 * notifyChanges, which moves the selection back inside the list when needed, redraws the rows and
 * scrolls to the selection; getSelectedItem then reads the row at that position.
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

/**
 * Shows the routes and tracks the last tapped row, like PISDataListAdapter. The list is held by
 * reference, so the caller mutates it and then calls notifyChanges.
 */
public class RouteListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RouteList> routeLists;
    private ListView listView;
    /**
     * Starts at 0 before any tap; only the click listener and notifyChanges change it.
     */
    private int selectedPosition = 0;

    public RouteListAdapter(Context context, ArrayList<RouteList> routeLists, ListView listView) {
        this.context = context;
        this.routeLists = routeLists;
        this.listView = listView;

        this.listView.setAdapter(this);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
            }
        });
    }

    /**
     * Example: with row 4 selected and the list cut to 3 items, the selection moves to 2, the new
     * last row.
     */
    public void notifyChanges() {
        // Pulls the selection back inside the list after items were removed; an empty list leaves
        // it at 0, the first row that a later add makes.
        if (selectedPosition >= routeLists.size())
            selectedPosition = Math.max(routeLists.size() - 1, 0);

        listView.setSelection(selectedPosition);
        notifyDataSetChanged();
        listView.smoothScrollToPosition(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return routeLists.size();
    }

    @Override
    public Object getItem(int position) {
        return routeLists.get(position);
    }

    /**
     * On an empty list selectedPosition is 0, so this get throws IndexOutOfBoundsException.
     */
    public Object getSelectedItem() {
        return routeLists.get(selectedPosition);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is none to reuse; the holder kept as its tag saves the
        // findViewById lookups on reused rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.route_list_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RouteList routeList = routeLists.get(position);

        holder.tvRute.setText(routeList.koridor);
        holder.tvText.setText(routeList.rute);

        return convertView;
    }

    class ViewHolder {
        TextView tvRute, tvText;

        public ViewHolder(View view) {
            tvRute = view.findViewById(R.id.tvRute);
            tvText = view.findViewById(R.id.tvText);
        }
    }
}
