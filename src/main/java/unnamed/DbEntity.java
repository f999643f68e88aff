package unnamed;

import java.io.Serializable;

public abstract class DbEntity
{
	/**
	* The ID of the Entity.
	*/
	private Serializable _id;
	
	public Serializable getId()
	{
		return _id;
	}

	public void setId(Serializable _id)
	{
		this._id = _id;
	}
}
