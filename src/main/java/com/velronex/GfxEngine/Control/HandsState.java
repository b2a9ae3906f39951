/*
 * Three states whose ordinals follow declaration order: Swipe 0, Select 1, Help 2.
 */
package com.velronex.GfxEngine.Control;

enum HandsState
{
	Swipe,
	Select,
	Help;
}
