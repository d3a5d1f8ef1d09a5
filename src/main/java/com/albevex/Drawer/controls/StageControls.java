package com.albevex.Drawer.controls;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.albevex.Drawer.DrawerScreen;

/**
 * Actors are added in this order and drawn in the same order, so the slider ends up on top.
 */
public class StageControls extends Stage{ //Сцена с элементами интерфейса
	
	public StageControls(DrawerScreen drawer) {
		
		Actor button = new BtnFinger(drawer);//Кнопка "палец"
		addActor(button);
		
		button = new BtnFog(drawer);//Кнопка "Туман"
		addActor(button);
		
		button = new BtnHide(drawer);//Кнопка "Скрыть"
		addActor(button);
		
		button = new BtnInfo(drawer);//Кнопка "Информация"
		addActor(button);
		
		button = new BtnLens(drawer);//Кнопка "Лупа"
		addActor(button);
		
		button = new BtnSelectBack(drawer);//Кнопка "Выбрать изображение фона"
		addActor(button);
		
		button = new BtnSelectImage(drawer);//Кнопка "Выбрать изображение"
		addActor(button);
		
		button = new BtnShare(drawer);//Кнопка "Поделиться"
		addActor(button);
	
		button = new BtnSolderingIron(drawer);//Кнопка "Паяльник"
		addActor(button);
		
		button = new BtnTrash(drawer);//Кнопка "Корзина"
		addActor(button);
	
		button = new BtnUndo(drawer);//Кнопка "Шаг назад"
		addActor(button);
		
		// SizeControl is created after the buttons and reads the saved fraction from the screen
		// when it is built.
		button = new SizeControl(drawer);//Ползунок "Изменить размер"
		addActor(button);

	}
}
