/*
 * Builds the same slot grid as TableGrid's constructor, but from Swing views. Each child of the
 * parent view that is not an IgnoredView is a row, and each non-ignored child view of that row
 * fills every slot its element's column and row spans cover.
 */
package app.editor;

import javax.swing.text.View;

/**
 * Grid of the cell views of a table's rows.
 */
public final class ViewGrid extends GenericTableModel {

	/**
	 * @param parent the view whose children are the table rows.
	 */
	public ViewGrid(View parent) {
		super(new View[parent.getViewCount()][]);
		int startScanningFromRow = 0;
		for (int i = 0; i < parent.getViewCount(); i++) {
			View reference;
			if (!((reference = parent.getView(i)) instanceof IgnoredView)) {
				View scanFromThisRow = reference;
				// Unlike TableGrid, the row is sized from all its child views, ignored ones
				// included.
				int gridColumns = scanFromThisRow.getViewCount();
				if (cells[i] == null) {
					cells[i] = new View[gridColumns];
				}
				int colCounter = 0;
				int minRowSpan = 1;
				for (int j = 0; j < gridColumns; j++) {
					View reference1;
					if (!((reference1 = reference.getView(j)) instanceof IgnoredView)) {
						View lastScannedTd = reference1;
						int colSpan = SpanAttributes.getColumnSpan(reference1.getElement());
						int rowSpan = SpanAttributes.getRowSpan(reference1.getElement());
						minRowSpan = Math.min(rowSpan, minRowSpan);

						for (int y = 0; y < rowSpan; y++) {
							for (int z = 0; z < colSpan; z++) {
								// Columns already taken by a row span from above are skipped by
								// raising colCounter.
								while (isFilled(startScanningFromRow + y, colCounter + z)) {
									colCounter++;
								}
								put(lastScannedTd, startScanningFromRow + y, colCounter + z);
							}
						}
					}
				}
				// minRowSpan starts at 1, so the scan row moves down by at most one per row view.
				startScanningFromRow += minRowSpan;
			}
		}
	}

	@Override
	public final Object[][] createGrid(int rows) {
		return new View[rows][];
	}

	@Override
	public final Object[] createRow(int columns) {
		return new View[columns];
	}
}
