/*
 * Binds each MyNew to a row built from the layout id given at construction, showing its name as
 * text and loading its image link into the row's image view with Picasso. Rows are recycled
 * through a holder stored as the view's tag, so the view lookups happen only once per inflated
 * row. The list is the caller's own, so changes made to it appear after notifyDataSetChanged.
 */
package com.belvofen.hust.bantinthoitiet;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyAdapter extends ArrayAdapter<MyNew>{
    private Activity context;
    private int idLayout;
    private ArrayList<MyNew> data;

    public MyAdapter(Activity context, int idLayout, ArrayList<MyNew> data) {
        super(context, idLayout, data);
        this.context = context;
        this.idLayout = idLayout;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MyNewHolder holder = null;
        // A new row is inflated only when there is none to reuse; a reused row already carries its
        // holder in its tag.
        if (row == null){
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(idLayout, parent, false);
            holder = new MyNewHolder(row, context);
            row.setTag(holder);
        }
        else holder = (MyNewHolder) row.getTag();
        // Runs for new and reused rows alike, so a recycled row always shows the current
        // position's item.
        holder.populateFrom(data.get(position));
        return row;
    }

    static class MyNewHolder{
        ImageView imItemListnews;
        TextView tvItemListnews;
        Activity context;

        public MyNewHolder(View row, Activity context){
            imItemListnews = (ImageView) row.findViewById(R.id.im_itemlistnews);
            tvItemListnews = (TextView) row.findViewById(R.id.tv_itemlistnews);
            this.context = context;
        }

        public void populateFrom(MyNew myNew){
            tvItemListnews.setText(myNew.getNameNew());
            // Loads asynchronously into the holder's view, so a recycled row keeps showing its old
            // image until the new one loads.
            Picasso.with(this.context).load(myNew.getLinkImage()).into(imItemListnews);
        }
    }
}
