/*
 * Lists the three lifecycle stages recorded for a unit slot.
 */
package com.garlelio.sdk.ad;

enum UnitState {
    LOADING,
    LOADED,
    SHOWING
}
