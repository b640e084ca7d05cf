// Stand-in for the cover-flow library (no registry here serves it): told which page was tapped.
package me.crosswall.lib.coverflow.core;

import android.view.View;

public interface PageItemClickListener {
    void onItemClick(View view, int position);
}
