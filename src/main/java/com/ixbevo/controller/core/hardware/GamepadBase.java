package com.ixbevo.controller.core.hardware;

/**
 *體感遊戲手把-基礎類別.
 */
public class GamepadBase
{	
	
	/** 基礎命令類別，取得資訊 */
	public static final int TYPE_GET_HARDWARE_ID = 0x13;
	/**
	 * Reply types are the request type plus one (0x13 to 0x14), except state and info, whose
	 * replies do not follow that pattern.
	 */
	public static final int TYPE_RET_HARDWARE_ID = 0x14;	
	public static final int TYPE_GET_STATE = 0x03;
	public static final int TYPE_RET_STATE = 0x05;
	public static final int TYPE_GET_HARDWARE_INFO = 0x06;
	/**
	 * 0xF6 is above 127, so it only matches after getSafeInt widens the type byte to 0..255.
	 */
	public static final int TYPE_RET_HARDWARE_INFO = 0xF6;
	public static final int TYPE_RET_INPUT = 0x01;
	/** 基礎命令類別，控制命令 */
	public static final int TYPE_CMD_VIBRATE = 0x02;
	public static final int TYPE_CMD_SPP_SWITCH = 0x08;
	
	/** Byte Protocol版本 */
	protected static final int VERSION = 16;
	/** Byte Protocol標頭 */
	protected static final String HEADER = "GB";
	
	/** 解析後，Command Byte Protocol版本 [2] */
	protected int version;
	/** 解析後，Command Byte Protocol大小 */
	protected int size;
	/** 解析後，Command Byte Protocol類別 [4] */
	protected int type;
	/** 解析後，Command Byte Protocol標頭 [0,1] */
	protected String header;

	/**
	 * 空建構子
	 */
	GamepadBase()
	{
    }
	
	/**
	 * 收到有效資料後，解析訊號
	 * @param data 來自於遊戲手把的有效Byte資料
	 */
	public GamepadBase(byte[] data)
	{
		if(data != null)
		{
			this.size = data.length; //取得封包長度
			// The type sits at index 4, so at least five bytes are needed; shorter packets leave
			// version, type and header at their defaults of 0, 0 and null.
			if(this.size>=GamepadBase.HEADER.length() + 3) //確認容量不小於Header(2) + Version(1) + Size(1) + Type(1)
			{
				byte[] header = new byte[GamepadBase.HEADER.length()]; 
				this.version = this.getSafeInt(data[GamepadBase.HEADER.length()]); //取得Version
				// The size byte at index 3 is never read; size always comes from the array length
				// instead.
				this.type = this.getSafeInt(data[GamepadBase.HEADER.length() + 2]); // 取得Type
				System.arraycopy(data, 0, header, 0, header.length); //取得Header
				// Decoded with the platform default charset, which matches "GB" for ASCII bytes.
				this.header = new String(header); //取得Header值				
			}
		}
	}
	
	/**
	 * 取得指令，由子類別實作
	 * @return null
	 */
	public byte[] getCommand()
	{
		return null;
	}
	
	/**
	 * 基礎寫指令函式
	 * @param command 最後Byte組成
	 * @return 完整Byte組成 (Header, Version, Size, Command)
	 */
	protected byte[] getCommand(byte[] command)
	{
		// Subclasses pass the type byte first, so the built packet is laid out as header, version,
		// size, type, then any arguments.
		byte[] result = null;
		if(command == null || command.length == 0)
			return null;
		
		byte[] header = GamepadBase.HEADER.getBytes(); //取得Byte Protocol標頭
		// For a one-byte command the total is 2 + 2 + 1 = 5 bytes; the (byte) cast below wraps any
		// total above 255.
		int totleSize = header.length + 2 + command.length; //計算全部封包大小
		byte[] headerVersionAndSize = new byte[] { (byte)GamepadBase.VERSION, (byte)totleSize }; //記錄版本號與封包大小
		result = new byte[totleSize];
		System.arraycopy(header, 0, result, 0, header.length); //Header
		System.arraycopy(headerVersionAndSize, 0, result, header.length, headerVersionAndSize.length); //Version + Size
		System.arraycopy(command, 0, result, header.length + headerVersionAndSize.length, command.length); //Command
		
		return result;
	}
		
	/**
	 * 解析後，Command Byte Protocol標頭
	 * @return 解析後，Command Byte Protocol標頭
	 */
	public String getHeader()
	{
		return this.header;
	}	
	
	/**
	 * 將Byte值，轉成正值 (範圍，0~255)
	 * @param value 傳入的Byte值
	 * @return 正值
	 */
	protected int getSafeInt(byte value)
	{
		// Masking undoes sign extension, for example byte -10 (0xF6) becomes 246 rather than -10.
		return (((int)value) & 0xFF);
	}
	
	/**
	 * 解析後，Command Byte Protocol大小
	 * @return 解析後，Command Byte Protocol大小
	 */
	public int getSize()
	{
		return this.size;
	}
	
	/**
	 * 解析後，Command Byte Protocol類別
	 * @return 解析後，Command Byte Protocol類別
	 */
	public int getType()
	{
		return this.type;
	}
	
	/**
	 * 解析後，Command Byte Protocol版本
	 * @return 解析後，Command Byte Protocol版本
	 */
	public int getVersion()
	{
		return this.version;
	}	
	
	/**
	 * 寫入Command Byte Protocol標頭
	 * @param header 欲寫入的Command Byte Protocol標頭值
	 */
	public void setHeader(String header)
	{
		this.header = header;
	}	
	
	/**
	 * 寫入Command Byte Protocol大小
	 * @param size 欲寫入的Command Byte Protocol大小值
	 */
	public void setSize(int size)
	{
		this.size = size;
	}
	
	/**
	 * 寫入Command Byte Protocol類別
	 * @param type 欲寫入的Command Byte Protocol類別值
	 */
	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * 寫入Command Byte Protocol版本
	 * @param version 欲寫入的Command Byte Protocol版本值
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}
}
