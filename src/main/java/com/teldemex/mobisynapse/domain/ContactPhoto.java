/*
 * Holds one contact photo as an id plus image bytes.
 */
package com.teldemex.mobisynapse.domain;

public class ContactPhoto {

	private int id = 0;
	private byte[] photo = null;
	
	
	public ContactPhoto() {
		this.id = 0;
        this.photo = null;
	}
	
	/**
	 * Passing a null photo throws NullPointerException from clone(), as does setPhoto(null). The
	 * copy keeps later changes to the caller's array out of this object, but getPhoto hands out
	 * the stored array itself.
	 */
	public ContactPhoto(int id,byte[] photo) {
		this.id =id;
		this.photo =photo.clone();
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getId()
	{
		return this.id;
	}
	  
    public void setPhoto(byte[] photo)
    {
    	this.photo = photo.clone();
    }
    public byte[] getPhoto()
    {
    	return this.photo;
    }
}
