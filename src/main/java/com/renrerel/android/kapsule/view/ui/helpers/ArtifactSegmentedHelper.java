/*
 * Manages an ordered list of segment views as one selectable group, with a single selected index.
 * Backgrounds are repainted after every change: a selected view that is not GONE gets the domain's
 * accent color, and other non-GONE views get the grey selector. Next and previous navigation skip
 * any view that is not VISIBLE. Integer.MIN_VALUE means both "nothing selected" and "not found".
 * The index-based show, hide and select methods throw IndexOutOfBoundsException for an index at or
 * past the end. Once reset has nulled the list, any later call that touches it throws
 * NullPointerException.
 */
package com.renrerel.android.kapsule.view.ui.helpers;

import android.util.Log;
import android.view.View;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.kapsule.view.ui.R;
import com.renrerel.android.kapsule.view.ui.interfaces.IArtifactSegmentedHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * ArtifactSegmentedHelper
 *
 *      implements IArtifactSegmentedHelper
 *
 *
 *      See interface documentation for details on functionality and use
 *
 *
 */
public class ArtifactSegmentedHelper implements IArtifactSegmentedHelper {


    private static final String TAG = ArtifactSegmentedHelper.class.getCanonicalName();

    private List<View> mSegmentedViewList = new ArrayList<View>();
    /**
     * This stays the MIN_VALUE sentinel until something is selected.
     */
    private int mSelectedArtifactIndex = Integer.MIN_VALUE;

    /**
     * A resource id handed to setBackgroundResource, resolved from the user's domain.
     */
    private int themeColourId;



    public ArtifactSegmentedHelper( KPointConfig config) {


        // The config must carry a user, whose domain picks the accent color.
        themeColourId = BaseKLibUtil.getAccentColorForDomain(config.getUser().getDomain());

        Log.i(TAG, "ArtifactSegmentedHelper(): created");


    }

    private void renderBackground() {
        View theView = null;
        for( int i=0; i < mSegmentedViewList.size(); i++ ) {
            theView = mSegmentedViewList.get(i);
            // Only GONE views are skipped, so INVISIBLE views are still repainted.
            if(theView.getVisibility() != View.GONE ) {
                if( theView.isSelected() ) {
                    theView.setBackgroundResource(themeColourId);
                } else {
                    theView.setBackgroundResource(R.color.grey_selector);
                }
            }
        }
    }

    @Override
    public void addSegmentedView( View theView ) {
        if( theView == null ) {
            return;
        }
        mSegmentedViewList.add(theView);
        // The repaint gives the new view its grey or accent background immediately.
        renderBackground();
    }

    @Override
    public void addSegmentedViews( List<View> list ) {
        if( list == null ) {
            return;
        }
        // The list's order is kept and nothing is deduplicated.
        mSegmentedViewList.addAll(list);
        renderBackground();
    }


    @Override
    public View getFirstVisibleArtifactView() {
        for( View v : mSegmentedViewList  ){
            // Only VISIBLE counts here; INVISIBLE and GONE views are passed over.
            if( v.getVisibility() == View.VISIBLE ) {
                return v;
            }
        }
        return null;
    }

    @Override
    public int getNextArtifactIndex() {
        if( mSegmentedViewList.size() <= 0 ) {
            return Integer.MIN_VALUE;
        }
        if( mSelectedArtifactIndex == Integer.MIN_VALUE ) {
            return Integer.MIN_VALUE;
        }
        // For example, with size 3 and selection 2, 3 <= 3 means there is no next index.
        if( mSegmentedViewList.size() <= (mSelectedArtifactIndex + 1) ) {
            return  Integer.MIN_VALUE;
        }

        int index = mSelectedArtifactIndex;

        index++;
        // For example, with [VISIBLE, selected at 1, GONE, VISIBLE], index 2 is GONE, the loop
        // advances to 3, and 3 is returned.
        if( mSegmentedViewList.get(index).getVisibility() == View.VISIBLE ) {
            return index;
        }
        else {
            // have to search for next visible item
            while( index <  mSegmentedViewList.size() ) {
                if( mSegmentedViewList.get(index).getVisibility() == View.VISIBLE ) {
                    return index;
                }
                index++;
            }
            // no visible item after the selected item so return not found
            return  Integer.MIN_VALUE;
        }
    }

    @Override
    public View getNextArtifactView() {
        if( mSegmentedViewList.size() <= 0 ) {
            return null;
        }
        View retView = null;
        int index = getNextArtifactIndex();
        if( index != Integer.MIN_VALUE ) {
            retView = mSegmentedViewList.get(index);
        }
        return retView;
    }

    @Override
    public int getPreviousArtifactIndex() {
        if( mSegmentedViewList.size() <= 0 ) {
            return Integer.MIN_VALUE;
        }
        // Because MIN_VALUE < 1, this covers both "nothing selected" and the first position.
        if( mSelectedArtifactIndex < 1  ) {
            return  Integer.MIN_VALUE;
        }

        int index = mSelectedArtifactIndex;


        // The pre-decrement moves to the item before the selection. For example, with selection 3,
        // index 2 GONE and index 1 VISIBLE, this returns 1.
        if( mSegmentedViewList.get(--index).getVisibility() == View.VISIBLE ) {
            return index;
        }
        else {
            // have to search for prev visible item
            while( --index >= 0 ) {
                if( mSegmentedViewList.get(index).getVisibility() == View.VISIBLE ) {
                    return index;
                }

            }
            // no visible item before the selected item so return not found
            return  Integer.MIN_VALUE;
        }
    }

    @Override
    public View getPreviousArtifactView() {
        if( mSegmentedViewList.size() <= 0 ) {
            return null;
        }
        View retView = null;
        int index = getPreviousArtifactIndex();
        if( index != Integer.MIN_VALUE ) {
            retView = mSegmentedViewList.get(index);
        }
        return retView;
    }

    @Override
    public int getSelectedArtifactIndex() {
        return mSelectedArtifactIndex;
    }

    @Override
    public View getSelectedArtifactView() {

        View retView = null;

        // The index is used only when it is a real selection inside the list.
        if( (mSelectedArtifactIndex != Integer.MIN_VALUE) && ( mSelectedArtifactIndex < mSegmentedViewList.size() ) ){
            retView = mSegmentedViewList.get(mSelectedArtifactIndex);
        }

        return retView;
    }

    @Override
    public void hideSegmentedView( View theView ) {
        if( theView == null ) {
            return;
        }
        // Only a listed view has its visibility changed. Hiding leaves the selected index as it
        // was, even if it points at this view.
        if(mSegmentedViewList.contains(theView)) {
            theView.setVisibility(View.GONE);
        }
        renderBackground();

    }

    @Override
    public void hideSegmentedViewAtIndex( int index ) {

        // Only the upper bound is checked; a negative index fails inside List.get.
        if(mSegmentedViewList.size() <= index){
            throw  new IndexOutOfBoundsException();
        }

        mSegmentedViewList.get(index).setVisibility(View.GONE);

        renderBackground();
    }

    @Override
    public void reset() {
        mSegmentedViewList = null;
    }

    @Override
    public void selectArtifactView( View theView ) {

        if( theView ==  null ) {
            return;
        }

        // Views are matched by identity. If theView is not in the list, no view stays selected and
        // the stored index keeps its previous value.
        for( View v : mSegmentedViewList ) {
            v.setSelected(false);
            if( v == theView ){
                v.setSelected(true);
                // store the selected index
                mSelectedArtifactIndex = mSegmentedViewList.indexOf(v);
            }
        }

        renderBackground();

    }

    @Override
    public void selectArtifactViewAtIndex( int index ) {
       if(mSegmentedViewList.size() <= index){
           throw  new IndexOutOfBoundsException();
       }

        for( View v : mSegmentedViewList) {
                v.setSelected(false);
        }

        // Selection ignores visibility, so a GONE view can be selected.
        mSegmentedViewList.get(index).setSelected(true);
        mSelectedArtifactIndex = index;

        renderBackground();

    }

    @Override
    public void showSegmentedView( View theView ) {
        if( theView == null ) {
            return;
        }
        if(mSegmentedViewList.contains(theView)) {
            // Making the view VISIBLE lets next and previous navigation find it again.
            theView.setVisibility(View.VISIBLE);
        }
        renderBackground();

    }

    @Override
    public void showSegmentedViewAtIndex( int index ) {

        if(mSegmentedViewList.size() <= index){
            throw  new IndexOutOfBoundsException();
        }
        mSegmentedViewList.get(index).setVisibility(View.VISIBLE);

        renderBackground();
    }





}
