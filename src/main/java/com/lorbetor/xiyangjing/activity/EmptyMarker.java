/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorbetor.xiyangjing.activity;

class EmptyMarker {
}
