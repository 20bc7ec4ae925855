/*
 * Stores rows of three doubles in ChartTable, in an SQLite file on external storage whose path is
 * built from BlueTerm's folder and log name. The constructor opens that file directly;
 * openWritable or openReadable switch to a SQLiteOpenHelper connection that creates the table.
 * Insert, fetch and delete use whichever connection is open. The path is kept in a static field
 * that the helper reads, so it follows the most recently constructed Dbcon.
 */
package fennoTec.main.pccamTr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// DB 관련 작업을 수행하는 Helper 클래스
public class Dbcon
{

	
	private Context context = null;
	public static final String DATABASE_NAME = "bluetoothDB";
	private static final int DATABASE_VERSION = 2;
	public static final String TABLE_NAME = "ChartTable";
	public static String DATABASE_NAME1="";
	// Table 컬럼명
	public static final String KEY_NUM = "num";
	public static final String KEY_Number1 = "number1";
	public static final String KEY_Number2 = "number2";
	public static final String KEY_Number3 = "number3";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	// Table 생성 Query
	private static final String DATABASE_CREATE =
		"CREATE TABLE "
			+ TABLE_NAME
			+ "(num Integer primary key autoincrement," 
			+ KEY_Number1 +" Double not null,"
			+ KEY_Number2 +" Double not null,"
			+ KEY_Number3 +" Double not null)";

	private ContentValues insertInitialValues;
	
	public Dbcon(Context context){
		
		String folder = "/sdcard/";
		String extname = "bluetoothDB.db";
		folder=folder+BlueTerm.mfolderSaveName+"/";
		// The log name is joined to the extension with no separator: folder "cam" and log name
		// "log1" give "/sdcard/cam/log1bluetoothDB.db".
		DATABASE_NAME1=folder+BlueTerm.logname+extname;
		
		mDb = context.openOrCreateDatabase(DATABASE_NAME1, SQLiteDatabase.OPEN_READWRITE, null);
		this.context = context;
		
		
	}
	// 쓰기 권한 open
		public Dbcon openWritable() throws SQLException{
			// ChartTable exists only after DatabaseHelper.onCreate, so on a new file call an open
			// method before insert, fetch or delete. Each open closes and replaces the connection
			// it holds, the constructor's at first.
			mDbHelper = new DatabaseHelper(context);
			mDb.close();
			mDb = mDbHelper.getWritableDatabase();
			return this;
		}

		// 읽기 권한 open
		public Dbcon openReadable() throws SQLException{
			mDbHelper = new DatabaseHelper(context);
			mDb.close();
			mDb = mDbHelper.getReadableDatabase();
			return this;
		}
	/**
	 * Call this only after an open method, since mDbHelper is set nowhere else.
	 */
	public void close(){
		mDbHelper.close();
	}

	// 데이터 입력
	public long insertTitle(Double data1,Double data2,Double data3) throws SQLiteConstraintException {
		  
		insertInitialValues = new ContentValues();
		insertInitialValues.put(KEY_Number1, data1);
		insertInitialValues.put(KEY_Number2, data2);
		insertInitialValues.put(KEY_Number3, data3);
		
	// Returns the new row id; a failure, such as a null value in a not-null column, throws
	// instead.
	return mDb.insertOrThrow(TABLE_NAME, null, insertInitialValues);
}

	public Cursor fetchData(){
		// Returns all rows with all four columns, using no selection and no ordering.
		return mDb.query(TABLE_NAME, new String[] { KEY_NUM ,KEY_Number1,KEY_Number2,KEY_Number3}, null, null, null, null, null);
	}
	
	// 데이터 삭제
	public void delTitle(){
		// A null where clause deletes every row but keeps the table.
		mDb.delete(TABLE_NAME, null, null);
	}


	private static class DatabaseHelper extends SQLiteOpenHelper{
		// 생성자
		public DatabaseHelper(Context context){
			super(context, DATABASE_NAME1, null, DATABASE_VERSION);
		}

		// Table 생성
		@Override
		public void onCreate(SQLiteDatabase db){
			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * Does nothing, so a file from an older version is only marked as version 2 and keeps its
		 * tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){  }

	}
}
