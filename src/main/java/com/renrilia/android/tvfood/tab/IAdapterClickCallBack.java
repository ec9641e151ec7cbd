/*
 * Lets the list adapter pass a tapped restaurant's code and coordinates back.
 */
package com.renrilia.android.tvfood.tab;

public interface IAdapterClickCallBack {
    public void goDetail(String brCd, String lati, String longti);
}
