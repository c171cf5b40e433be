/*
 * Receives two float lists, ePositions and feedPositions, whenever positions change.
 */
package com.brirevan.tdprinter.common;

import java.util.List;

public interface PositionCallback {
    void onPositionChanged(List<Float> ePositions,List<Float> feedPositions);
}
