// Stand-in for the AnyThink ad network's error (com.anythink.core.api), not served on any
// registry: a code and a description, which printStackTrace gives back as text.
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String printStackTrace() {
        return "code[" + code + "] desc[" + desc + "]";
    }
}
