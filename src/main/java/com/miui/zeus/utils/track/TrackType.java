package com.miui.zeus.utils.track;

public enum TrackType {
    VIEW, CLICK
}
