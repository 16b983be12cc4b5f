/*
 * Defines a view panel whose constructor accepts the editor but keeps nothing from it.
 */
package unnamed;

final class ContentPanel extends BaseView {
	
	ContentPanel(RegisterEditor editor) {
	}
}
