/*
 * Holds one list entry with its name, icon, checked-state drawable, process id, RAM text and
 * package names, each reached through a plain get/set pair.
 */
package com.welbetro;

import android.graphics.drawable.Drawable;

public class Items {
	String name;
	Drawable checked;
	Drawable icon;
	boolean selected;
	int pid;
	String ram;
	String [] packs;
	
	public void setpacks(String [] packs)
	{
		// The array is kept by reference, so later changes the caller makes to it show through
		// getpacks.
		this.packs = packs;
	}
	public String [] getpacks()
	{
		return this.packs;
	}
	public void setpid(int pid)
	{
		this.pid = pid;
	}
	public int getpid()
	{
		return this.pid;
	}
	public void setname(String name)
	{
		this.name = name;
	}
	public String getname()
	{
		return this.name;
	}
	public Drawable geticon()
	{
		return this.icon;
	}
	public void seticon(Drawable d)
	{
		this.icon = d;
	}
	
	public String getram() {
		return ram;
	}
	public void setram(String ram) {
		this.ram = ram;
	}
	public void setchecked(Drawable checked) {
		this.checked = checked;
	}
	
	public Drawable getchecked() {
		return checked;
	}
}
