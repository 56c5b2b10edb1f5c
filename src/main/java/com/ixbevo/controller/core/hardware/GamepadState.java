/*
 * Decodes a state reply of type 0x05 into the battery level and the vibration and sensor flags,
 * and builds the 5-byte state query 'G','B',16,5,0x03.
 */
package com.ixbevo.controller.core.hardware;

/**
 *體感遊戲手把-硬體狀態.
 */
public class GamepadState extends GamepadBase
{	
	/** 解析後，原始電池存量 [5] */
	private int battery;

	/** 解析後，是否開啟震動功能 [6] */
	private int isVirbrateOn;
	/** 解析後，是否開啟感應功能 [6] */
	private int isSensorOn;
	
	/**
	 * 空建構子
	 */
	public GamepadState()
	{		
	}
	
	/**
	 * 建構子，收到有效資料後解析訊號
	 * @param data 來自於遊戲手把的有效Byte資料
	 */
	public GamepadState(byte[] data)
	{
		super(data);

		if(this.type == GamepadBase.TYPE_RET_STATE) //命令類型
		{
			if(this.size > 5) //Index 5 為電池存量
				this.battery = this.getSafeInt(data[5]);
			
			// This local type hides the inherited field; it stays 0 when byte 6 is absent, so both
			// flags then read 0.
			int type = 0;
			if(this.size > 6) //Index 6 為功能開關
				type = data[6];

			// isVirbrateOn is 0 or 1, while isSensorOn keeps bit 1 in place and so is 0 or 2.
			this.isVirbrateOn = type & 1;
			this.isSensorOn = type & 2;
		}
	}
	
	public int getBattery()
	{
		return this.battery;
	}
	
	/**
	 * 取得指令
	 * @return 完整Byte組成 (Command)
	 */
	public byte[] getCommand()
	{
		byte[] command = new byte[] { GamepadBase.TYPE_GET_STATE }; //命令類型-狀態
		return super.getCommand(command);
	}
	
	public int getIsSensorOn()
	{
		return this.isSensorOn;
	}
	
	public int getIsVirbrateOn()
	{
		return this.isVirbrateOn;
	}
	
	public void setBattery(int battery)
	{
		this.battery = battery;
	}
	
	public void setIsSensorOn(int isSensorOn)
	{
		this.isSensorOn = isSensorOn;
	}
	
	public void setIsVirbrateOn(int isVirbrateOn)
	{
		this.isVirbrateOn = isVirbrateOn;
	}
}
