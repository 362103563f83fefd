// Stand-in for AGLFramework demo's (com.aglframework.smzh.agl_framework) Filter.
package com.aglframework.smzh.agl_framework.data;

/** A colour lookup filter, named after its table image newlookupfilter/<name>.png in the assets. */
public class Filter {
    private final String name;

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
