/*
 * Lets a fragment customise the toolbar of its TopToolBarBaseActivity host.
 */
package com.fennera.tsu.fragments;

import com.fennera.tsu.activities.TopToolBarBaseActivity;

public interface EditableToolbarFragment {
    public void editToolbar(TopToolBarBaseActivity topToolBarBaseActivity);
}
