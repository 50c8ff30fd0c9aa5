/*
 * Supplies a view pager with one PicReadFragment per picture URL, each built from that URL and the
 * picture type given at construction. setPictureList swaps the URL list and refreshes the pager.
 * destroyItem removes a page's fragment from the manager when it leaves the pager.
 */
package com.selnevo.app88.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.selnevo.app88.fragment.PicReadFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

    ArrayList<String> picUrlsArrayList;
    Context context;
    String picType;
    FragmentManager fm;

    public MainPagerAdapter(FragmentManager fm, Context context, String picType) {
        super(fm);
        picUrlsArrayList = new ArrayList<String>();
        this.context = context;
        this.picType = picType;
        this.fm = fm;
    }

    public ArrayList<String> getPictureList() {
        if (picUrlsArrayList == null) {
            picUrlsArrayList = new ArrayList<String>();
        }
        return picUrlsArrayList;
    }

    public void setPictureList(ArrayList<String> picUrlList) {
        // Null becomes an empty list, which leaves the pager with no pages.
        picUrlsArrayList = picUrlList == null ? new ArrayList<String>() : picUrlList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return picUrlsArrayList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class detaches the fragment, a second transaction removes it, so a
        // returning page gets a new fragment from getItem instead of the old one; any exception
        // from the commit is ignored.
        super.destroyItem(container, position, object);
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove((Fragment) object);
        try {
            ft.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    @Override
    public Fragment getItem(int position) {
        return PicReadFragment.newInstance(picUrlsArrayList.get(position), picType);
    }

}
