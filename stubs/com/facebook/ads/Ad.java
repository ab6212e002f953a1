// Stand-in for Facebook Audience Network (its served build can't run on this host): an ad.
package com.facebook.ads;

public interface Ad {
}
