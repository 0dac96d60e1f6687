/*
 * Maps data-binding layouts to binding classes for this module and otherwise defers to the base
 * adapters mapper returned by collectDependencies. Its own tables are empty: no layout id is
 * registered, so getLayoutId yields 0 and getDataBinder yields null. convertBrIdToString knows
 * only id 0.
 */
package com.belvatia.activity;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
  /**
   * Built with capacity 0 and never filled, so get returns the SparseIntArray default of 0 for
   * every layout id.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);
  /**
   * Nested holder class, so the JVM creates the map only when getLayoutId first touches LayoutIds.
   */
  private static class LayoutIds {
    static final HashMap<String, Integer> layoutIdMap = new HashMap<>(0);
  }
  private static class BrIds {
    static final SparseArray<String> brNames = new SparseArray<>(1);
    static {
      // Id 0 is the only binding id with a name; any other id gives null from SparseArray.get.
      brNames.put(0, "_all");
    }
  }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Exactly one dependency, a new base adapters mapper built on each call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A registered layout would need a positive value here; the empty table gives 0, so the tag
    // check is skipped and null is returned.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIds.layoutIdMap.get(tag);
    // A hit is unboxed and a miss becomes 0; with the empty map every tag is a miss.
    return tmpVal == null ? 0 : tmpVal;
  }
  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0.
    String tmpVal = BrIds.brNames.get(localId);
    return tmpVal;
  }
}
