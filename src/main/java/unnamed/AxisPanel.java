/*
 * Empty BaseView subclass that GyroDisplayPanel fills with its gauge layout.
 */
package unnamed;

final class AxisPanel
		extends BaseView
{
	AxisPanel( GyroDisplayPanel outer )
	{
	}
}
