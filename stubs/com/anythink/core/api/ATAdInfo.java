// Stand-in for the AnyThink ad network's ad info (com.anythink.core.api), not served on any
// registry. The project only passes it on, so it carries nothing.
package com.anythink.core.api;

public class ATAdInfo {
}
