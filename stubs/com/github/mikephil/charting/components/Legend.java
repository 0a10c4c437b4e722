// Stand-in for the charting library's Legend, which isn't served on Maven Central: only
// the members the app calls, and what the stand-in needs to draw them.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
