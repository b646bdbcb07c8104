// Stand-in for Fast Android Networking's Priority (library not served by the registry). Requests all share
// OkHttp's dispatcher here, so the priority is accepted but does not reorder anything.
package com.androidnetworking.common;

/**
 * Only MEDIUM and HIGH exist in this stub; the library also has LOW and IMMEDIATE.
 */
public enum Priority {
    MEDIUM, HIGH
}
