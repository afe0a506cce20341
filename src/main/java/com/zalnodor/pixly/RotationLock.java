package com.zalnodor.pixly;

/**
 * Screen rotation lock chosen in the UI settings; stored in preferences by its id.
 */
public enum RotationLock {
	Unlocked(0), Portrait(1), Landscape(2);

	private final int id;

	RotationLock(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** The lock with the given id, or Unlocked when none has it. */
	public static RotationLock byId(int id) {
		for (RotationLock l : values()) if (l.id == id) return l;
		return Unlocked;
	}
}
