package com.galreria.apprec;

/**
 * The filters of AppRecRepository.getItems.
 */
public enum AppRecType {
    All, Apps, Wallpaper, AppsBanner, AppsIcon, Funny, AppsHot
}
