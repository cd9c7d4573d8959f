/*
 * Empty common superclass that the bean classes extend; it holds no state.
 */
package com.lorbetor.xiyangjing.bean;

public class BaseBean {
    public BaseBean() {
    	super();
    }
}
