/*
 * Maps a DbEntity subclass to one SQLite table by reflection. The constructor opens a writable
 * database through DbHelper, named after the table, then collects the entity's non-final field
 * names, sorts them and builds the column array plus name-to-Field and name-to-type lookups. save
 * and update copy field values into ContentValues through writeColumnValue, and queries turn each
 * cursor row into a new entity through readColumnValue. Subclasses supply the CREATE statement and
 * may override the id column, ordering, upgrade queries and the before and after hooks.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DbTable<K, E extends DbEntity>
{
	static final String LOG_TAG = DbTable.class.getSimpleName();
	
	protected abstract String getCreateQuery();
	
	String tableName;
	
	Context context;
	
	/**
	 * Entity class; createNewInstance calls newInstance on it, so it needs an accessible
	 * no-argument constructor.
	 */
	private final Class type;
	
	/**
	 * Keyed by column name and made accessible; the id column never gets an entry, so the id is
	 * only set through setId, never by reflection.
	 */
	private final Map<String, Field> fields;
	
	private final Map<String, Class> fieldTypes;
	
	/**
	 * Sorted field names minus the ignored ones. Order matters: mapToContentValues skips index 0
	 * and processCursor reads the id from cursor column 0.
	 */
	protected final String[] columns;
	
	private DbHelper dbHelper;
	
	protected SQLiteDatabase db;
	
	boolean debug;
	
	/**
	 * Gets the table name on each construction; being a set, opening the same table twice leaves
	 * one entry.
	 */
	public static final Set registeredDatabases = new HashSet();
	
	public DbTable(Context context, String databaseName, String tableName, int version, Class type)
	{
		this.tableName = tableName;
		this.type = type;
		this.context = context;
		
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		
		// db has not been assigned yet during construction, so this branch runs every time;
		// getWritableDatabase may call DbHelper.onCreate or onUpgrade before it returns.
		if (db == null)
		{
			dbHelper = new DbHelper(this, context, this.tableName, version);
			db = dbHelper.getWritableDatabase();
			
			DbTable.registeredDatabases.add(this.tableName);
		}
		
		// With the default id column, the entity's "_id" field is kept as a column. Example:
		// fields _id, age, name sort to [_id, age, name] (underscore sorts before lowercase
		// letters); with a custom id column, "_id" is dropped, giving [age, name].
		boolean idColumnAdded = getIdColumn().equals("_id");
		List<String> fields = getAllDeclaredFields(new ArrayList<String>(), type);
		Collections.sort(fields);
		
		int ignoredColumnCount = 0;
		for (String field : fields)
		{
			// Names starting with "__" or holding "$" get no column; the second loop below must
			// apply the same filter so the array is filled exactly.
			if (field.startsWith("__") || field.startsWith("$") || field.contains("$"))
			{
				ignoredColumnCount++;
			}
		}
		
		if (!idColumnAdded)
		{
			// The minus one matches the "_id" entry the loop below skips when the id column is not
			// "_id".
			columns = new String[fields.size() - 1 - ignoredColumnCount];
		}
		else
		{
			columns = new String[fields.size() - ignoredColumnCount];
		}
		
		this.fields = new HashMap<String, Field>();
		this.fieldTypes = new HashMap<String, Class>();
		
		int i = 0;
		
		for (String field : fields)
		{
			if (!idColumnAdded && field.equals("_id"))
			{
				continue;
			}
			
			if (field.startsWith("__") || field.startsWith("$") || field.contains("$"))
			{
				continue;
			}
			
			if (debug)
			{
				Log.d(DbTable.LOG_TAG, "Adding Column: " + field + " to " + this.tableName);
			}
			
			columns[i++] = field;
			
			// The id column takes a column slot but gets no Field entry.
			if (COLUMN_NAME_ID.equals(field)) continue;
			
			try
			{
				// The search walks up superclasses; a null result leaves the column unmapped, and
				// the mapping methods then skip it.
				final Field tField = getDeclaredField(type, field);
				
				if (tField != null)
				{
					tField.setAccessible(true);
				
					this.fields.put(field, tField);
					this.fieldTypes.put(field, tField.getType());
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Recurses to the root first, so superclass fields are listed before subclass fields; the
	 * order is later replaced by the sort. Any final field, static or not, is left out, while
	 * non-final statics are included.
	 */
	private List<String> getAllDeclaredFields(List<String> result, Class classType)
	{
		if (classType.getSuperclass() != null)
		{
			getAllDeclaredFields(result, classType.getSuperclass());
		}
		for (final Field f : classType.getDeclaredFields())
		{
			if (!Modifier.isFinal(f.getModifiers()))
			{
				result.add(f.getName());
			}
		}
		return result;
	}
	
	/**
	 * Inserts a row and stores the row id that insert returns, a Long, on the entity; onBeforeSave
	 * runs before the values are read and onSaved after the id is set.
	 */
	public long save(E entity)
	{
		final ContentValues values = new ContentValues();
		
		this.onBeforeSave(entity);
		
		mapToContentValues(entity, values);
		
		final long id = db.insert(this.tableName, null, values);
		
		entity.setId(id);
		
		this.onSaved(entity);
		
		return id;
	}
	
	/**
	 * Matches the row by the id column using the id's string form and returns true when at least
	 * one row changed; onUpdated runs whether or not a row matched.
	 */
	public boolean update(E entity)
	{
		boolean result = false;
		final ContentValues values = new ContentValues();
		
		this.onBeforeUpdate(entity);
		
		mapToContentValues(entity, values);
		
		result = db.update(this.tableName,
				values,
				this.getIdColumn() + " = ?",
				new String[] {String.valueOf(getIdColumnValue(entity))}) > 0;
		
		this.onUpdated(entity);
		
		return result;
	}
	
	public List getAll()
	{
		return getAll(db, columns);
	}
	
	/**
	 * Reads every row, unfiltered and unlimited, ordered by getOrderByColumn.
	 */
	public List getAll(SQLiteDatabase db, String[] columns)
	{
		return executeQuery(columns, false, null, null, null, null, getOrderByColumn(), null);
	}
	
	public List executeQuery(boolean distinct, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		return executeQuery(columns, distinct, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	public List executeQuery(String[] columns, boolean distinct, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		final Cursor cursor = db.query(distinct, this.tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		
		return processCursor(cursor);
	}
	
	/**
	 * Builds one new entity per row and always closes the cursor in finally. No rows gives the
	 * immutable Collections.emptyList. Loaded entities carry their id as the String from column 0,
	 * whereas save stores a Long.
	 */
	private List processCursor(Cursor cursor)
	{
		try
		{
			final int count = cursor.getCount();
			
			if (count > 0)
			{
				final List results = new ArrayList(count);
				
				cursor.moveToFirst();
				
				for (int i = 0; i < count; i++)
				{
					final E entity = createNewInstance();
					entity.setId(cursor.getString(0));
					
					mapFromCursor(entity, cursor);
					
					this.onLoaded(entity, cursor.getColumnNames());
					
					results.add(entity);
					cursor.moveToNext();
				}
				return results;
			}
			else
			{
				return Collections.emptyList();
			}
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
	}
	
	/**
	 * Logs and returns null when reflection cannot create the entity.
	 */
	private E createNewInstance()
	{
		try
		{
			return (E) type.newInstance();
		}
		catch (IllegalAccessException ex)
		{
			Log.e(DbTable.LOG_TAG, "Unable to create instance of class: " + type.getSimpleName());
		}
		catch (InstantiationException ex)
		{
			Log.e(DbTable.LOG_TAG, "Unable to create instance of class: " + type.getSimpleName());
		}
		
		return null;
	}
	
	protected String getOrderByColumn()
	{
		return getIdColumn();
	}
	
	public static final String COLUMN_NAME_ID = "_id";
	
	protected String[] getColumns()
	{
		return columns;
	}
	
	protected String getIdColumn()
	{
		return COLUMN_NAME_ID;
	}
	
	protected Serializable getIdColumnValue(DbEntity entity)
	{
		return entity.getId();
	}
	
	protected SparseArray getUpgradeQueries()
	{
		return null;
	}
	
	/**
	 * Starts at 1 so columns[0], the id with the default setup, is left for SQLite to assign. Null
	 * fields are omitted, so insert uses column defaults and update leaves those columns as they
	 * are.
	 */
	protected void mapToContentValues(E entity, ContentValues values)
	{
		for (int i = 1; i < columns.length; i++)
		{
			final String field = columns[i];
			
			try
			{
				final Field tField = fields.get(field);
				
				if (tField != null)
				{
					final Object value = tField.get(entity);
					
					if (value != null)
					{
						writeColumnValue(field, i, value, values);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Picks the ContentValues overload from the field's declared type; enums are stored by name,
	 * and any other type is only logged and not written. The index argument is not used.
	 */
	protected void writeColumnValue(String columnName, int i, Object value, ContentValues values)
	{
		final Class tClass = fieldTypes.get(columnName);
		
		if (tClass.equals(String.class))
		{
			values.put(columnName, (String) value);
		}
		else if (tClass.equals(Integer.TYPE) || tClass.equals(Integer.class))
		{
			values.put(columnName, (Integer) value);
		}
		else if (tClass.equals(Long.TYPE) || tClass.equals(Long.class))
		{
			values.put(columnName, (Long) value);
		}
		else if (tClass.equals(Boolean.TYPE) || tClass.equals(Boolean.class))
		{
			values.put(columnName, (Boolean) value);
		}
		else if (tClass.equals(Double.TYPE) || tClass.equals(Double.class))
		{
			values.put(columnName, (Double) value);
		}
		else if (tClass.equals(byte[].class))
		{
			values.put(columnName, (byte[]) value);
		}
		else if (tClass.equals(Byte.TYPE) || tClass.equals(Byte.class))
		{
			values.put(columnName, (Byte) value);
		}
		else if (tClass.equals(Float.TYPE) || tClass.equals(Float.class))
		{
			values.put(columnName, (Float) value);
		}
		else if (tClass.equals(Short.TYPE) || tClass.equals(Short.class))
		{
			values.put(columnName, (Short) value);
		}
		else if (tClass.isEnum())
		{
			values.put(columnName, ((Enum) value).name());
		}
		else
		{
			Log.w(DbTable.LOG_TAG, "Unable to determine type for value: " + value + " of column: " + columnName);
		}
	}
	
	/**
	 * Looks up each column by name, so columns missing from the query's projection are skipped; a
	 * null read value leaves the field as the constructor set it.
	 */
	protected void mapFromCursor(E entity, Cursor cursor)
	{
		for (String field : columns)
		{
			final int index = cursor.getColumnIndex(field);
			if (index != -1)
			{
				try
				{
					final Field tField = fields.get(field);
					
					if (tField != null)
					{
						final Object value = readColumnValue(field, index, cursor);
						
						if (value != null)
						{
							tField.set(entity, value);
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Booleans go in as a ContentValues Boolean and come back as getInt(i) == 1. Byte narrows an
	 * int (300 becomes 44) and float narrows a double. An enum name with no matching constant
	 * makes valueOf throw; that is caught and null is returned.
	 */
	protected Object readColumnValue(String columnName, int i, Cursor cursor)
	{
		final Class tClass = fieldTypes.get(columnName);
		
		try
		{
			if (tClass.equals(String.class))
			{
				return cursor.getString(i);
			}
			else if (tClass.equals(Integer.TYPE) || tClass.equals(Integer.class))
			{
				return cursor.getInt(i);
			}
			else if (tClass.equals(Long.TYPE) || tClass.equals(Long.class))
			{
				return cursor.getLong(i);
			}
			else if (tClass.equals(Boolean.TYPE) || tClass.equals(Boolean.class))
			{
				return cursor.getInt(i) == 1 ? true : false;
			}
			else if (tClass.equals(Double.TYPE) || tClass.equals(Double.class))
			{
				return cursor.getDouble(i);
			}
			else if (tClass.equals(byte[].class))
			{
				return cursor.getBlob(i);
			}
			else if (tClass.equals(Byte.TYPE) || tClass.equals(Byte.class))
			{
				return (byte) cursor.getInt(i);
			}
			else if (tClass.equals(Float.TYPE) || tClass.equals(Float.class))
			{
				return (float) cursor.getDouble(i);
			}
			else if (tClass.equals(Short.TYPE) || tClass.equals(Short.class))
			{
				return cursor.getShort(i);
			}
			else if (tClass.isEnum())
			{
				final String enumName = cursor.getString(i);
				return enumName == null ? null : Enum.valueOf(tClass, enumName);
			}
			else
			{
				Log.w(DbTable.LOG_TAG, "Unable to determine type for field: " + columnName);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * With upgrade queries, each version from oldVersion + 1 to newVersion runs its own list in
	 * its own transaction, and versions with no list are skipped; for example, 2 to 4 runs
	 * versions 3 then 4. Without them, the table is dropped and recreated.
	 */
	protected void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (this.getUpgradeQueries() != null)
		{
			for (int i = oldVersion + 1; i <= newVersion; i++)
			{
				final List queries = (List) this.getUpgradeQueries().get(i);
				
				if (queries != null)
				{
					db.beginTransaction();
					try
					{
						for (String query : (List<String>) queries)
						{
							db.execSQL(query);
						}
						db.setTransactionSuccessful();
					}
					finally
					{
						db.endTransaction();
					}
				}
			}
		}
		else
		{
			// Dropping the table discards every stored row.
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
			dbHelper.onCreate(db);
		}
	}
	
	protected void onCreate(SQLiteDatabase db)
	{
		db.execSQL(getCreateQuery());
	}
	
	/**
	 * No-op hooks for subclasses.
	 */
	protected void onBeforeSave(DbEntity entity)
	{
	}
	
	protected void onSaved(DbEntity entity)
	{
	}
	
	protected void onBeforeUpdate(DbEntity entity)
	{
	}
	
	protected void onUpdated(DbEntity entity)
	{
	}
	
	protected void onLoaded(DbEntity entity, String[] columns)
	{
	}
	
	/**
	 * Searches from the entity class upward for the named field and returns null when neither the
	 * class nor any superclass below Object declares it, or when the search reaches a class whose
	 * parent is DbTable.
	 */
	private static Field getDeclaredField(Class type, String fieldName)
	{
		Field field = null;
		
		while (field == null)
		{
			try
			{
				field = type.getDeclaredField(fieldName);
			}
			catch (final NoSuchFieldException ex)
			{
				type = type.getSuperclass();
				
				if (type.getSuperclass() == null)
				{
					break;
				}
				else if (type.getSuperclass().getName().equals(DbTable.class.getName()))
				{
					break;
				}
			}
		}
		
		return field;
	}
}
