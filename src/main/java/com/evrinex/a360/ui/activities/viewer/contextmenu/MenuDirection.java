package com.evrinex.a360.ui.activities.viewer.contextmenu;

/**
 * Describes the 8 possible directions to build the menu to.
 */
enum MenuDirection {
    /**
     * Angles are in degrees, clockwise from Right, because screen y grows downward.
     */
    Right(0),
    DownAndRight(45),
    Down(90),
    DownAndLeft(135),
    Left(180),
    UpAndLeft(225),
    Up(270),
    UpAndRight(315);

    int angle;

    MenuDirection(int angle) {
        this.angle = angle;
    }
}
