package unnamed;

/**
 * A BaseView with a hidden constructor.
 */
final class HiddenConstructorHolder extends BaseView {
  
  /**
   * Private, so the class can only be instantiated from inside itself.
   */
  private HiddenConstructorHolder(RegisterPanel source) {
    // Just hide the constructor
  }

  // package-level entry to the private constructor
  HiddenConstructorHolder(RegisterPanel source, byte unused) {
    this(source);
  }
  
}
