package com.galreria.framework;

public interface PageHost extends PageController {
}
