package com.galreria.web;

/**
 * The privacy-policy page to open: its title and URL.
 */
public class PolicyInfo {
    public String title;
    public String url;
}
