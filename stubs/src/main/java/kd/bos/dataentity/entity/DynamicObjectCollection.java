package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in for the platform's collection of dynamic objects.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
