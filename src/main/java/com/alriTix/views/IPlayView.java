/*
 * Empty view interface: it declares no methods for implementers to provide.
 */
package com.alriTix.views;

public interface IPlayView {
}
