package com.caltanix.sdk.proguardkeep;

/** Marks a class whose fields must keep their names (they are serialized by name). */
public interface Proguard {
}
