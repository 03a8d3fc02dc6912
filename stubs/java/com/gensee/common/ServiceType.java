// Stand-in for the Gensee live SDK's ServiceType (not served): the kind of site joined.
package com.gensee.common;

public enum ServiceType {
    TRAINING
}
