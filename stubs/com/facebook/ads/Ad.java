// Stand-in for the Facebook Audience Network SDK's Ad: the type passed to ad callbacks.
package com.facebook.ads;

public interface Ad {
}
