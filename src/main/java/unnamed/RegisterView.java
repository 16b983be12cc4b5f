package unnamed;

/**
 * Keeps no state. The controller passed in is not used.
 */
final class RegisterView extends BaseView {
   private RegisterView(SensorStatusViewController controller) {
   }

   // package-level entry to the private constructor
   RegisterView(SensorStatusViewController controller, byte unused) {
      this(controller);
   }
}
