/*
 * Empty BaseView subclass; its constructor takes the chart panel but stores nothing.
 */
package unnamed;

final class ChartContentPanel
		extends BaseView
{
	ChartContentPanel( AccelerationGyroChartPanel outer )
	{
	}
}
