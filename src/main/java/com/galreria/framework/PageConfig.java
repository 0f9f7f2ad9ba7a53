package com.galreria.framework;

public interface PageConfig extends PageController {
}
