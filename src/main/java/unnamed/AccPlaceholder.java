package unnamed;

/**
 * Holds no state. The panel argument is ignored and the byte only selects the non-private
 * constructor.
 */
final class AccPlaceholder extends BaseView {
   private AccPlaceholder(AccelerometerPanel panel) {
   }

   AccPlaceholder(AccelerometerPanel panel, byte unused) {
      this(panel);
   }
}
