package de.melvolin.cclib.text;

/**
 * A component that takes dropped elements and gives up dragged ones.
 */
public interface DNDComponentInterface {

  public void addElement(Object element);

  public void removeElement();
}
