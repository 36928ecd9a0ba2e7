/*
 * Shows a list of FTPFile entries by name and size in a ListView and remembers which row was last
 * tapped. The adapter keeps the caller's list rather than a copy. The caller changes that list,
 * then calls notifyChanges to refresh the rows and keep the selection in range. getSelectedItem
 * then returns the file at the remembered row.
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

import org.apache.commons.net.ftp.FTPFile;

public class Mp3ListAdapter extends BaseAdapter {
    // Private variable
    private Context context;
    private ArrayList<FTPFile> listMp3;
    private ListView listView;
    /**
     * Starts at 0, so the first file counts as selected before any tap.
     */
    private int selectedPosition = 0;

    // Constructor
    public Mp3ListAdapter(Context context, ArrayList<FTPFile> ftpFiles, ListView listView) {
        // Assign class variable
        this.context = context;
        this.listMp3 = ftpFiles;
        this.listView = listView;

        // Link ListView to adapter
        this.listView.setAdapter(this);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedPosition = position;
            }
        });
    }

    // Data change notification
    public void notifyChanges() {
        // Clamps the selection after the list shrinks. On an empty list it stays 0, so the first
        // file is selected again once files come back.
        if(selectedPosition >= listMp3.size()) selectedPosition = Math.max(listMp3.size() - 1, 0);
        listView.setSelection(selectedPosition);
        notifyDataSetChanged();
        listView.smoothScrollToPosition(selectedPosition);
    }

    @Override
    public int getCount() {
        return listMp3.size();
    }

    @Override
    public Object getItem(int i) {
        return listMp3.get(i);
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty, because selectedPosition stays 0
     * there.
     */
    public Object getSelectedItem() {
        return listMp3.get(selectedPosition);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids follow positions when the list changes.
        return i;
    }

    // Use ViewHolder pattern to speedup ListView
    class ViewHolder {
        TextView textViewMp3;
        TextView textViewMp3Size;

        public ViewHolder(View v) {
            textViewMp3 = v.findViewById(R.id.textViewMp3);
            textViewMp3Size = v.findViewById(R.id.textViewMp3Size);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs once per
        // inflated row.
        if(v == null) {
            // Inflate the layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.mp3_list_row, viewGroup, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        FTPFile listItem = listMp3.get(i);
        holder.textViewMp3.setText(listItem.getName());
        // Integer division rounds down: 1536 bytes shows as "1 KB", and any file under 1024 bytes
        // as "0 KB".
        holder.textViewMp3Size.setText((listItem.getSize() / 1024) + " KB");

        return v;
    }
}
