package com.android.wave_market.interfaces;

/**
 * Marker for every screen a presenter drives.
 */
public interface MvpView {
}
