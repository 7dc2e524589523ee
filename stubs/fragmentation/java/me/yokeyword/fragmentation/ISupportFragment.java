// Stand-in for the Fragmentation library (not served by any registry): only what this app calls.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    /** Launch mode: no second fragment of the same class on top of the container. */
    int SINGLETOP = 1;

    void onSupportVisible();
}
