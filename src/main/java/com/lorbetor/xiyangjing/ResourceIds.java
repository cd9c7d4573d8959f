/*
 * Declares an empty final class with no members.
 */
package com.lorbetor.xiyangjing;

public final class ResourceIds {
}
