/**
 * Menu entry linked to its neighbours through next and prev, holding a label, option strings, a
 * type code and a selection value.
 */
public final class MenuItem {
	
	public MenuItem next;
	
	public MenuItem prev;
	
	public String[] options;
	
	public String label;
	
	public int type;

	public int selection;
	
	public boolean selectable = true;
	
	public static final int[] typeColumns = {
		1, 1, 2, 0, 1, 0, 0, 0, 1,	
	};
	
	public static final boolean[] typeEnabled = {
		true, true, true, false, true, false, false, false, true,
	};
	
	public static int[] itemCounts = new int[typeColumns.length];

	
	public MenuItem(String label, String[] options, int type) {
		this.label 		= label;
		this.options 	= options;
		this.type 		= type;
		switch(type) {
			// Types 4, 6, 7 and 8 start unselectable, and every other type keeps the default of
			// true.
			case 4: case 6: case 7: case 8:
				selectable = false;
			break;
		}
	}

	public final int optionCount() {
		return options.length;
	}
}
