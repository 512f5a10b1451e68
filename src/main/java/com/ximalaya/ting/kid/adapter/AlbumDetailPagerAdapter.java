/*
 * Supplies the pages of an album detail pager: an intro page, a track list and a recommendation
 * page, each built lazily in getItem and cached in a SparseArray keyed by position until
 * destroyItem drops it. Tab titles come from a string-array resource, and a picture-book album
 * gets only the first page. getFragmentAt exposes that cache so callers can reach a page that is
 * currently built.
 */
package com.ximalaya.ting.kid.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.fragment.album.TextIntroFragment;
import com.ximalaya.ting.kid.fragment.AlbumTracksFragment;
import com.ximalaya.ting.kid.fragment.AlbumRecommendFragment;
import com.miroria.pad.tingkid.R;

public class AlbumDetailPagerAdapter extends FragmentStatePagerAdapter {

    private AlbumDetail albumDetail;
    private String[] titles;
    /**
     * Pages currently built, by position; an entry exists from getItem until destroyItem runs for
     * that position.
     */
    private SparseArray<Fragment> fragments;
    private LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum;

    public AlbumDetailPagerAdapter(Context context, FragmentManager fm, AlbumDetail albumDetail,
                                   LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum) {
        super(fm);
        this.albumDetail = albumDetail;
        this.limitFreeAlbum = limitFreeAlbum;
        fragments = new SparseArray<>();
        titles = context.getResources().getStringArray(R.array.album_detail_column);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cache entry is dropped first so getItem builds a fresh fragment the next time this
        // position is shown, and getFragmentAt stops returning the destroyed one.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Picture books show only the intro page, so only titles[0] is ever used as a title in
        // that case.
        if (albumDetail.isPicBook()) {
            return 1;
        }
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            // Position 0 gets the intro with just the album id. Position 1 gets the track list
            // with the whole album detail and the limited-free info serialized into its arguments.
            // Position 2 gets the recommendations for the album id and payment type.
            if (position == 0) {
                fragment = new TextIntroFragment();
                Bundle bundle = new Bundle();
                bundle.putLong(TextIntroFragment.Companion.getArgAlbumId(), albumDetail.id);
                fragment.setArguments(bundle);
            } else if (position == 1) {
                fragment = new AlbumTracksFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("albumDetail", albumDetail);
                bundle.putSerializable("limitFreeAlbumDetail", limitFreeAlbum);
                fragment.setArguments(bundle);
            } else if (position == 2) {
                fragment = AlbumRecommendFragment.Companion.newInstance(albumDetail.id, albumDetail.getTracePaymentType());
            }
            fragments.put(position, fragment);
        }

        return fragment;
    }

    /**
     * The cached fragment at this position, or null when that page has not been built or was
     * destroyed.
     */
    public Fragment getFragmentAt(int position) {
        return fragments.get(position);
    }

}
