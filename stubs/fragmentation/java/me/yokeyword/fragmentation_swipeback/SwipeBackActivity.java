// Stand-in for the Fragmentation library's swipe-back activity (not served by any registry): the
// back key reaches onBackPressedSupport(), which finishes by default. No swipe gesture.
package me.yokeyword.fragmentation_swipeback;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        finish();
    }
}
