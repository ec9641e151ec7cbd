package com.renrilia.android.tvfood.tab;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.Constants;

/**
 * Row layout and holder of PopularAdapter for each view type: the sponsor strip or a restaurant
 * cell.
 */
public class ViewHolderFactory {

    public static int getItemLayoutId(int viewType) {
        if (viewType == Constants.MENU1_HORIZONAL_VIEW) {
            return R.layout.viewholder_popular_top;
        }
        return R.layout.viewholder_popular_list;
    }

    public static RecyclerView.ViewHolder getViewHolder(int viewType, View view) {
        if (viewType == Constants.MENU1_HORIZONAL_VIEW) {
            return new PopularAdapter.HorizonalViewHolder(view);
        }
        return new PopularAdapter.VerticalViewHolder(view);
    }
}
