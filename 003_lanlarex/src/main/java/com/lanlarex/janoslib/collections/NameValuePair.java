/*
 * Pairs a fixed name with any value; toString shows only the name, so the pair reads as its name
 * when displayed.
 */
package com.lanlarex.janoslib.collections;

public class NameValuePair
{
  private final String _name;
  private final Object _vlaue;

  public NameValuePair(final String name, final Object value) {
    _name = name;
    _vlaue = value;
  }

  public String getName() {
    return _name;
  }

  public Object getValue() {
    return _vlaue;
  }

  @Override
  public String toString() {
    return _name;
  }
}
