/*
 * Supplies drawer entries to a RecyclerView. onCreateViewHolder inflates one nav_drawer_row view
 * per holder and caches its title TextView. onBindViewHolder writes the entry at the given
 * position into that TextView. getItemCount reports the list size, so the list given to the
 * constructor decides which rows appear; the adapter keeps that same list reference.
 */
package com.zenvaren.learnsanskrit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts as an empty list, but the only constructor replaces it with the caller's list.
     */
    List<NavDrawerItem> navDrawerItemList = Collections.emptyList();

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem>  navDrawerItemList){
        this.context=context;
        inflater= LayoutInflater.from(context);
        this.navDrawerItemList= navDrawerItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's layout parameters while
        // leaving the RecyclerView to attach the view itself.
        View view=inflater.inflate(R.layout.nav_drawer_row, parent, false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavDrawerItem currentItem=navDrawerItemList.get(position);
        holder.textViewMenuItem.setText(currentItem.getStrItem());

    }

    @Override
    public int getItemCount() {
        return navDrawerItemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textViewMenuItem;

        public MyViewHolder(View itemView) {
            super(itemView);

            // Looked up once per holder, so binding a recycled row only sets text.
            textViewMenuItem= itemView.findViewById(R.id.title);
        }
    }
}
