package sheet

/**
 * Marks a view contract that a sheet presents.
 */
interface SheetPresenter
