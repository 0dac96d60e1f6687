// Stand-in for BRVAH 2.x (BaseRecyclerViewAdapterHelper) MultiItemEntity, which the registry does not serve:
// a row of a BaseMultiItemQuickAdapter names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
