/*
 * Builds the navigation drawer's rows and reports taps on them to the hosting screen. onCreate
 * turns a string array into navDrawerItemList, and onCreateView hands that list to a
 * NavigationDrawerAdapter inside a vertical RecyclerView, giving each row a click handler as it
 * attaches. A tap passes the row and its adapter position to the listener, then closes the drawer,
 * so setDrawerListener and setUp must both have run before the first tap.
 */
package com.zenvaren.learnsanskrit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer. It lists navDrawerItemList through NavigationDrawerAdapter and tells the
 * listener which row was tapped. Row 3 reads Registration until a user is stored, then the profile
 * label.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Filled once in onCreate, before onCreateView passes it to the adapter; the index of each
     * item is the position the listener later receives.
     */
    List<NavDrawerItem> navDrawerItemList = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] labels = getResources().getStringArray(R.array.nav_drawer_labels);
        // Any stored user switches the label, whatever the count.
        if (new LearnSanskritDB(getActivity()).getUserCount() != 0) {
            labels[3] = getString(R.string.nav_item_profile);
        }
        for (String label : labels) {
            navDrawerItemList.add(new NavDrawerItem(label));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new NavigationDrawerAdapter(getActivity(), navDrawerItemList));
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Rows attach again as they are rebound, and each attach replaces the view's
                // previous click listener, so a row never carries two.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        // getChildAdapterPosition maps the view back to its adapter position,
                        // which matches its index in navDrawerItemList.
                        drawerListener.onDrawerItemSelected(row, recyclerView.getChildAdapterPosition(row));
                        drawerLayout.closeDrawer(containerView);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        return recyclerView;
    }

    /**
     * Joins the drawer to the toolbar's drawer toggle.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // This is the drawer view that closeDrawer slides shut after each tap.
        containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Sets the toggle icon to match whether the drawer is open right now.
        drawerToggle.syncState();
    }
}
